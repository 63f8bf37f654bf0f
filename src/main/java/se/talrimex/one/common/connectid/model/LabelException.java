/*
 * Checked exception from Labeler.label that carries a RestResponse.Error, which callers read
 * through getError.
 */
package se.talrimex.one.common.connectid.model;

import se.talrimex.one.common.data.rest.RestResponse;

public class LabelException extends Exception {

  private final RestResponse.Error error;

  public LabelException(RestResponse.Error error) {
    this.error = error;
  }

  public RestResponse.Error getError() {
    return error;
  }
}
