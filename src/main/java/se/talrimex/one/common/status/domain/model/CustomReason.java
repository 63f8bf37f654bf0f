/*
 * Empty subtype of One.Diversion.Reason that marks summaries merged from several active
 * diversions.
 */
package se.talrimex.one.common.status.domain.model;

import se.talrimex.one.common.data.model.One;

public class CustomReason extends One.Diversion.Reason {
}
