/*
 * Checks that UseCaseHandler runs a use case on a thread other than the main one, and that its
 * success callback arrives on the main looper only once that looper is idled. Echo records the
 * thread it ran on, hands its request straight back as the response, then counts a latch down so
 * the test can wait for the background work.
 */
package se.talrimex.one.common;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UseCaseHandlerTest {

    /**
     * Request and response share the Values type, so the answer can be checked by identity with
     * assertSame.
     */
    private static class Echo extends UseCase<Echo.Values, Echo.Values> {
        Thread ranOn;
        final CountDownLatch done = new CountDownLatch(1);

        @Override
        protected void executeUseCase(Values values) {
            ranOn = Thread.currentThread();
            getUseCaseCallback().onSuccess(values);
            // The latch counts down only after onSuccess, so once await returns the callback has
            // already been handed to the handler.
            done.countDown();
        }

        static class Values implements UseCase.RequestValues, UseCase.ResponseValue {
        }
    }

    @Test
    public void runsOffTheMainThreadAndAnswersOnIt() throws InterruptedException {
        Echo echo = new Echo();
        Echo.Values values = new Echo.Values();
        // One-element arrays let the anonymous callback write its thread and answer back to the
        // test.
        final Thread[] answeredOn = new Thread[1];
        final Echo.Values[] answer = new Echo.Values[1];

        UseCaseHandler.getInstance().execute(echo, values, new UseCase.UseCaseCallback<Echo.Values>() {
            @Override
            public void onSuccess(Echo.Values response) {
                answeredOn[0] = Thread.currentThread();
                answer[0] = response;
            }
        });
        assertTrue(echo.done.await(5, TimeUnit.SECONDS));
        assertNotSame(Looper.getMainLooper().getThread(), echo.ranOn);
        // Still null here because the answer is posted to the main looper, which Robolectric holds
        // until it is idled.
        assertNull(answer[0]);

        // Running the queued main-looper tasks delivers the answer on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(values, answer[0]);
        assertEquals(Looper.getMainLooper().getThread(), answeredOn[0]);
    }
}
