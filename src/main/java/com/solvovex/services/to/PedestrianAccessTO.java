package com.solvovex.services.to;

/**
 * A pedestrian access as the access server sends it; only its type is used so far (Main$18$2, $3).
 */
public class PedestrianAccessTO {
}
