package se.talrimex.one.common;

/**
 * Base view interface for MVP views. Should be usable for Activities, Fragments & Dialogs
 *
 * @param <T> the presenter type of this view
 */
public interface BaseView<T extends BasePresenter> {

  /**
   * Method for setting presenter on view, this could be done
   * when creating view or later on.
   *
   * @param presenter the presenter of this view
   */
  void setPresenter(T presenter);
}
