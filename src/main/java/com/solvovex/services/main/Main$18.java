package com.solvovex.services.main;

/**
 * Outer type of Main$18$1 to Main$18$3; nothing more of it is known.
 */
class Main$18 {
}
