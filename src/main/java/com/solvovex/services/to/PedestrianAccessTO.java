package com.solvovex.services.to;

/**
 * A pedestrian access as the access server sends it; only its type is used so far (Main.ListaDeAcessosDePedestres).
 */
public class PedestrianAccessTO {
}
