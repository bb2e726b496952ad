/*
 * Calls library classes from the main source set directly under Robolectric, as their own callers
 * would, and checks what they return or record. The nested Kept continuation stores what it was
 * resumed with. It can also wrap itself in a suspended cancellable continuation, so tests can see
 * a Recomposer's work loop or a frame awaiter being resumed without running coroutines. Tests that
 * touch WorkManager first install its test instance through AppHost and close its database
 * afterwards. The constraint test toggles a battery tracker from a second thread while the test
 * thread blocks in the await.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;

import androidx.collection.MutableScatterSet;
import androidx.compose.runtime.BroadcastFrameClock;
import androidx.compose.runtime.FrameCallbackResumer;
import androidx.compose.runtime.Function2Dispatcher;
import androidx.compose.runtime.Recomposer;
import androidx.compose.runtime.collection.ScatterSetWrapper;
import androidx.compose.runtime.snapshots.StateObjectImpl;
import androidx.compose.runtime.tooling.ReflectionLookupProvider;
import androidx.lifecycle.internal.SavedStateHandleImpl;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.driver.AndroidSQLiteDriver;
import androidx.work.Constraints;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.constraints.WorkConstraintsTracker;
import androidx.work.impl.constraints.controllers.BatteryNotLowController;
import androidx.work.impl.constraints.trackers.BatteryNotLowTracker;
import androidx.work.impl.model.RawWorkInfoDao;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;
import androidx.work.impl.workers.ConstraintTrackingWorkerKtKt;
import androidx.work.testing.WorkManagerTestInitHelper;

import app.db.SqliteUtils;
import app.files.PrefixFilter;
import app.state.SavedStateHandleSaver;

import com.zalladex.blikapp.AppHost;
import com.zalladex.blikapp.services.ImageDownloadWorker;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.text.CharDirectionality;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CancellableContinuationImpl;
import kotlinx.coroutines.CoroutineName;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;
import kotlinx.coroutines.flow.internal.SafeCollector;
import kotlinx.coroutines.internal.ScopeCoroutine;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.StructureKind;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The library pieces of src/main/java, called as their callers would. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {
    /** A continuation that keeps what it was resumed with. */
    private static final class Kept implements Continuation<Object> {
        /**
         * Stays null until resumeWith runs; afterwards it holds the raw result object, which for a
         * failure is a Result.Failure wrapper.
         */
        Object result;

        @Override
        public CoroutineContext getContext() {
            // An empty context has no dispatcher or job, so the tests can read result right after
            // the call that resumes it.
            return EmptyCoroutineContext.INSTANCE;
        }

        @Override
        public void resumeWith(Object result) {
            this.result = result;
        }

        CancellableContinuationImpl<Object> cancellable() {
            CancellableContinuationImpl<Object> continuation = new CancellableContinuationImpl<>(this, 1);
            // Runs before the continuation is used, as suspendCancellableCoroutine does, so it can
            // attach to a parent job; the empty context has none.
            continuation.initCancellability();
            // getResult moves it into the suspended state, so a later resume reaches
            // Kept.resumeWith instead of being returned here as an immediate value.
            continuation.getResult(); // suspended, as suspendCancellableCoroutine leaves it
            return continuation;
        }
    }

    @Test
    public void reflectionLookupProviderKinds() throws Exception {
        // Kinds 4 and 5 yield reflected methods; beginTransaction must be declared on the type
        // that getThreadSession returns.
        Method threadSession = (Method) new ReflectionLookupProvider(4).invoke();
        assertEquals("getThreadSession", threadSession.getName());
        Method beginTransaction = (Method) new ReflectionLookupProvider(5).invoke();
        assertEquals(threadSession.getReturnType(), beginTransaction.getDeclaringClass());
        assertEquals("beginTransaction", beginTransaction.getName());

        // The DAO reads the database it is handed.
        AppHost.Companion.testWorkManager(AppHost.Companion.app());
        // getInstance returns the test instance installed just above, and getResult().get() waits
        // until the request is stored in its database.
        WorkManagerImpl workManager = WorkManagerImpl.getInstance(AppHost.Companion.app());
        workManager.enqueue(OneTimeWorkRequest.from(ImageDownloadWorker.class)).getResult().get();
        // Kind 6 takes the work database and returns its raw work-info DAO; the query sees exactly
        // the one enqueued request.
        RawWorkInfoDao dao = (RawWorkInfoDao) new ReflectionLookupProvider(workManager.getWorkDatabase(), 6).invoke();
        assertEquals(1, dao.getWorkInfoPojos(new SimpleSQLiteQuery("SELECT * FROM workspec")).size());
        // Closes the test database so it does not stay open after this part.
        WorkManagerTestInitHelper.closeWorkDatabase();

        @SuppressWarnings("unchecked")
        Map<Integer, CharDirectionality> directions = (Map<Integer, CharDirectionality>) new ReflectionLookupProvider(7).invoke();
        assertEquals(CharDirectionality.getEntries().size(), directions.size());
        assertSame(CharDirectionality.RIGHT_TO_LEFT_ARABIC, directions.get(2));

        // Kind 8 builds the serial descriptor of Unit: an object kind with no elements.
        SerialDescriptor unit = (SerialDescriptor) new ReflectionLookupProvider(8).invoke();
        assertEquals("kotlin.Unit", unit.getSerialName());
        assertSame(StructureKind.OBJECT.INSTANCE, unit.getKind());
        assertEquals(0, unit.getElementsCount());
    }

    @Test
    public void changesAreRecordedAndTheRecomposerResumed() {
        Recomposer recomposer = new Recomposer();
        // In mode 0 the dispatcher wraps the recomposer, and invoke takes a set of changed objects
        // plus a second argument, here null.
        Function2Dispatcher observer = new Function2Dispatcher(recomposer, 0);
        Object plain = new Object();
        StateObjectImpl read = new StateObjectImpl();
        // Only read has a recorded read, so of the two state objects only it should count as
        // changed; the plain object is not a state object and is recorded as it is.
        read.recordReadIn(1);
        StateObjectImpl unread = new StateObjectImpl();
        MutableScatterSet<Object> changes = new MutableScatterSet<>();
        changes.add(plain);
        changes.add(read);
        changes.add(unread);

        // While the recomposer is Inactive the observer records nothing, so the invalidations stay
        // empty.
        recomposer.state.setValue(Recomposer.State.Inactive);
        observer.invoke(new ScatterSetWrapper<>(changes), null);
        assertTrue(recomposer.snapshotInvalidations.isEmpty());

        Kept loop = new Kept();
        // The work loop waits on this suspended continuation; once changes are recorded in the
        // Idle state, the observer resumes it with Unit.
        recomposer.workContinuation = (CancellableContinuation) loop.cancellable();
        recomposer.state.setValue(Recomposer.State.Idle);
        observer.invoke(new ScatterSetWrapper<>(changes), null);
        assertTrue(recomposer.snapshotInvalidations.contains(plain) && recomposer.snapshotInvalidations.contains(read));
        assertFalse(recomposer.snapshotInvalidations.contains(unread));
        assertSame(Unit.INSTANCE, loop.result);

        Object other = new Object();
        // A set that is not a ScatterSetWrapper is accepted too, and its members are recorded.
        observer.invoke(new HashSet<>(Collections.singleton(other)), null);
        assertTrue(recomposer.snapshotInvalidations.contains(other));
    }

    @Test
    public void emissionContextsAreCountedAndConcurrentEmissionRefused() {
        Job job = JobKt.Job(null);
        CoroutineName name = new CoroutineName("collector");
        SafeCollector<Object> collector = new SafeCollector<>((value, continuation) -> Unit.INSTANCE, name.plus(job));
        // In mode 1, invoke takes a count and one element of an emitting context. The collector's
        // own name or job adds one, while a different value under the same key gives
        // Integer.MIN_VALUE.
        Function2Dispatcher check = new Function2Dispatcher(collector, 1);
        assertEquals(1, check.invoke(0, name));
        assertEquals(Integer.MIN_VALUE, check.invoke(0, new CoroutineName("other")));
        assertEquals(1, check.invoke(0, job));
        // A scope nested in the collector's job emits for it.
        assertEquals(1, check.invoke(0, new ScopeCoroutine<>(job, new Kept())));
        // A job unrelated to the collector's breaks the flow invariant, so it is refused with
        // IllegalStateException instead of being counted.
        try {
            check.invoke(0, JobKt.Job(null));
            fail();
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage().startsWith("Flow invariant is violated"));
        }
    }

    @Test
    public void frameCallbacksResumeTheirAwaiter() {
        Kept returned = new Kept();
        // The resumer carries frame time 16: it runs the awaiter's callback with that time and
        // resumes the continuation with the callback's value, here "frame 16".
        new FrameCallbackResumer(16L).invoke(new BroadcastFrameClock.FrameAwaiter(time -> "frame " + time, returned.cancellable()));
        assertEquals("frame 16", returned.result);

        Kept thrown = new Kept();
        // When the callback throws, the continuation is resumed with a failure holding that
        // exception, and the exception does not reach the caller.
        new FrameCallbackResumer(16L).invoke(new BroadcastFrameClock.FrameAwaiter(time -> {
            throw new IllegalArgumentException("no frame");
        }, thrown.cancellable()));
        assertEquals("no frame", ((Result.Failure) thrown.result).exception.getMessage());
    }

    @Test
    public void savedStateHoldsTheCurrentFlowAndProviderValues() {
        // The handle keeps plain values, mutable flows and saved-state providers in separate maps,
        // and the saver reads each one when it saves.
        SavedStateHandleImpl handle = new SavedStateHandleImpl();
        handle.regular.put("regular", 1);
        MutableStateFlow<Integer> flow = StateFlowKt.MutableStateFlow(2);
        handle.mutableFlows.put("flow", flow);
        Bundle providerState = new Bundle();
        handle.providers.put("provider", () -> providerState);
        // Both changes come after registration, so the saved bundle must show the flow's current 3
        // and the provider's later key, not the values at put time.
        flow.setValue(3);
        providerState.putInt("x", 4);

        // A plain value is saved under its key, a flow's value under the flow's key, and a
        // provider's bundle nested under the provider's key.
        Bundle saved = new SavedStateHandleSaver(handle).saveState();
        assertEquals(1, saved.getInt("regular"));
        assertEquals(3, saved.getInt("flow"));
        assertEquals(4, saved.getBundle("provider").getInt("x"));
    }

    @Test
    public void sqliteBooleansAndPrefixes() {
        // An in-memory database needs no file; each SELECT yields one row with one column.
        SQLiteConnection connection = new AndroidSQLiteDriver().open(":memory:");
        SQLiteStatement nonzero = connection.prepare("SELECT 7");
        // step must return true before a column is read; readBoolean gives true for the nonzero 7
        // and false for 0.
        assertTrue(nonzero.step() && SqliteUtils.readBoolean(nonzero));
        SQLiteStatement zero = connection.prepare("SELECT 0");
        assertFalse(zero.step() && SqliteUtils.readBoolean(zero));
        nonzero.close();
        zero.close();
        connection.close();

        // The directory argument may be null here; the file-name match is case sensitive, so
        // Deal_7.png is rejected.
        PrefixFilter filter = new PrefixFilter("deal_");
        assertTrue(filter.accept(null, "deal_7.png"));
        assertFalse(filter.accept(null, "Deal_7.png"));
    }

    @Test
    public void awaitsTheReasonConstraintsAreNotMet() throws Exception {
        android.app.Application app = AppHost.Companion.app();
        // A sticky broadcast at level 80 of 100 while discharging lets the tracker start with a
        // battery that is not low.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        // Both the background and the main-thread executors run tasks on the calling thread, so
        // tracker changes reach the controller at once.
        BatteryNotLowTracker battery = new BatteryNotLowTracker(app, new WorkManagerTaskExecutor(Runnable::run) {
            @Override
            public Executor getMainThreadExecutor() {
                return Runnable::run;
            }
        });
        // The controller watches only the battery-not-low constraint, the one constraint the spec
        // below requires.
        WorkConstraintsTracker tracker = new WorkConstraintsTracker(
                Collections.singletonList(new BatteryNotLowController(battery)));
        WorkSpec spec = new OneTimeWorkRequest.Builder(ImageDownloadWorker.class)
                .setConstraints(new Constraints.Builder().setRequiresBatteryNotLow(true).build()).build().getWorkSpec();
        // Met at first; then the battery runs low, and again, until the wait has seen it.
        AtomicBoolean seen = new AtomicBoolean();
        // Repeating the toggle every 20 ms covers a change sent before the await has subscribed;
        // the loop ends once seen is set, or when the thread is interrupted.
        new Thread(() -> {
            while (!seen.get()) {
                battery.setState(true);
                battery.setState(false);
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }).start();
        // runBlocking holds the test thread in the suspending await until the tracker reports the
        // constraint unmet, then returns the stop reason.
        int reason = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> ConstraintTrackingWorkerKtKt.awaitConstraintsNotMet(tracker, spec, continuation));
        seen.set(true);
        // The reason is the platform's job stop reason for a low battery, which matches the spec's
        // one constraint.
        assertEquals(android.app.job.JobParameters.STOP_REASON_CONSTRAINT_BATTERY_NOT_LOW, reason);
    }
}
