/*
 * Labels a Labeler may attach to a Labelable, tested later by Is and Not predicates.
 */
package se.talrimex.one.common.connectid.model;

public enum Label {
  // Indicates a one-customer
  ONE_CUSTOMER,
  // Indicates a subscription-class-C
  SUBSCRIPTION_CLASS_C,
  // Indicates a user-role-of-subscription
  USER_OF_SUBSCRIPTION,
  // Indicates a subscription-type-corporate
  CORPORATE,
}
