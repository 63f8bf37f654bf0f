/*
 * Runs use cases off the main thread through a UseCaseScheduler and hands their results back on
 * the main thread, where presenters touch their views.
 */
package se.talrimex.one.common;

public class UseCaseHandler {

    /**
     * Created lazily by getInstance with a thread pool scheduler; because the method is
     * synchronized, concurrent first calls cannot create two instances.
     */
    private static UseCaseHandler instance;

    private final UseCaseScheduler useCaseScheduler;

    public UseCaseHandler(UseCaseScheduler useCaseScheduler) {
        this.useCaseScheduler = useCaseScheduler;
    }

    public static synchronized UseCaseHandler getInstance() {
        if (instance == null) {
            instance = new UseCaseHandler(new UseCaseThreadPoolScheduler());
        }
        return instance;
    }

    public <T extends UseCase.RequestValues, R extends UseCase.ResponseValue> void execute(
            final UseCase<T, R> useCase, T values, UseCase.UseCaseCallback<R> callback) {
        // The values and the wrapped callback are stored on the use case before it is scheduled,
        // so run sees them; the wrapper passes results through notifyResponse rather than straight
        // to the caller.
        useCase.setRequestValues(values);
        useCase.setUseCaseCallback(new UiCallbackWrapper<>(callback, this));

        useCaseScheduler.execute(new Runnable() {
            @Override
            public void run() {
                useCase.run();
            }
        });
    }

    private <V extends UseCase.ResponseValue> void notifyResponse(final V response,
                                                                  final UseCase.UseCaseCallback<V> useCaseCallback) {
        useCaseScheduler.notifyResponse(response, useCaseCallback);
    }

    /**
     * Sits between the use case and the caller's callback, so on whichever thread the use case
     * reports, delivery goes through the scheduler; with UseCaseThreadPoolScheduler that means the
     * main thread.
     */
    private static final class UiCallbackWrapper<V extends UseCase.ResponseValue> implements
            UseCase.UseCaseCallback<V> {
        private final UseCase.UseCaseCallback<V> callback;
        private final UseCaseHandler useCaseHandler;

        UiCallbackWrapper(UseCase.UseCaseCallback<V> callback, UseCaseHandler useCaseHandler) {
            this.callback = callback;
            this.useCaseHandler = useCaseHandler;
        }

        @Override
        public void onSuccess(V response) {
            useCaseHandler.notifyResponse(response, callback);
        }
    }
}
