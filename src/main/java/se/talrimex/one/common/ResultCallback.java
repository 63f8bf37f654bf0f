/*
 * Callback interface that receives a result of type R on completion.
 */
package se.talrimex.one.common;

public interface ResultCallback<R> {

  void onFinish(R result);
}
