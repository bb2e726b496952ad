#!/usr/bin/env bash
# What the Android Gradle plugin would do for this Maven build: puts each AAR's classes on the
# class path (the app's in target/classes, test-only ones in target/test-classes), and runs one
# aapt over the app's res and the libraries' res, writing R for the app and for each library whose
# R.txt is not empty, and the resource APK that Robolectric loads (test_config.properties).
# Arguments: the app's AARs and all AARs, as Maven's class path lists.
set -euo pipefail
app_aars=":$1:"
out=target
rm -rf "$out/aar" "$out/generated-sources/r"
mkdir -p "$out/aar" "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"
res_dirs=()
packages=()
IFS=: read -ra aars <<< "$2"
for aar in "${aars[@]}"; do
  [[ "$aar" == *.aar ]] || continue
  dir="$out/aar/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$dir"
  if [[ "$app_aars" == *":$aar:"* ]]; then classes="$out/classes"; else classes="$out/test-classes"; fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
  done
  # material's res uses <macro>, which aapt1 can't read; the app uses none of it.
  if [[ "$classes" == "$out/classes" && -s "$dir/R.txt" && "$dir" != */material-* ]]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    if [ -d "$dir/res" ]; then
      # aapt1 against API 29: lStar keeps its R field under another name, <id name> becomes an
      # item, and android: attrs in styleables lose their format.
      find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i \
        -e 's#<attr name="android:lStar"/>#<attr format="float" name="android_lStar"/>#' \
        -e 's#<id name="\([^"]*\)"/>#<item name="\1" type="id"/>#' \
        -e 's#<attr name="\(android:[A-Za-z]*\)" format="[^"]*"#<attr name="\1"#' {} +
      res_dirs+=(-S "$dir/res")
    fi
  fi
done
# The manifest's one attribute newer than API 29 (predictive back, API 33), under its real id, in a
# second framework package that aapt includes beside API 29's.
framework="$out/aar/framework-extra"
mkdir -p "$framework/res/values"
echo '<manifest package="android"/>' > "$framework/AndroidManifest.xml"
cat > "$framework/res/values/attrs.xml" <<EOF
<resources><attr name="enableOnBackInvokedCallback" format="boolean"/>
<public type="attr" name="enableOnBackInvokedCallback" id="0x0101066c"/></resources>
EOF
aapt package -f -x -M "$framework/AndroidManifest.xml" -S "$framework/res" -F "$framework.apk"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -I "$framework.apk" \
  --extra-packages "$extra" -J "$out/generated-sources/r" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$PWD/$out/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.zalladex.blikapp
EOF
