/*
 * Immutable snapshot of a dimension id, position and rotation to return to.
 */
package com.quasatro.cobblemore.campaign;

public record LocationRecord(String dimensionId, double x, double y, double z, float yaw, float pitch) {}
