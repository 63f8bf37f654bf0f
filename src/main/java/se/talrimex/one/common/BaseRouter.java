package se.talrimex.one.common;

/**
 * All router should implement this interface to
 * enable common/different method for navigation & transitions
 *
 */

public interface BaseRouter {
}
