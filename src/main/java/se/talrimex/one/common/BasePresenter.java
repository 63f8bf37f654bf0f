package se.talrimex.one.common;

/**
 * All presenters should implement this interface.
 */
public interface BasePresenter {

  /**
   * Basic startup method for Presenter. Begin work of
   * inflating layout, loading and actually implementing
   * presenter requirements.
   */
  void start();
}
