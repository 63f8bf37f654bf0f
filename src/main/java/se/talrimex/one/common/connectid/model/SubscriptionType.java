/*
 * Subscription category: corporate, consumer, or UNKNOWN as a third value.
 */
package se.talrimex.one.common.connectid.model;

/**
 * There can have  subscription sort which can be:
 * <p>
 * - Corporate
 * <p>
 * - Consumer
 * <p>
 * - UnKnown
 */
public enum SubscriptionType {
  CORPORATE,
  CONSUMER,
  UNKNOWN
}
