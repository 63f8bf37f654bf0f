/*
 * Runs use case work through execute and delivers response values to callbacks through
 * notifyResponse.
 */
package se.talrimex.one.common;

public interface UseCaseScheduler {

  void execute(Runnable runnable);

  <V extends UseCase.ResponseValue> void notifyResponse(final V response,
                                                        final UseCase.UseCaseCallback<V> useCaseCallback);

}
