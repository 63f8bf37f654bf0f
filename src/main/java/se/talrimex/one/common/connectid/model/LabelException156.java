/*
 * LabelException subtype that callers can catch separately; it adds no data.
 */
package se.talrimex.one.common.connectid.model;

import se.talrimex.one.common.data.rest.RestResponse;

public class LabelException156 extends LabelException {

  public LabelException156(RestResponse.Error error) {
    super(error);
  }
}
