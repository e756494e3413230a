/*
 * Declares an empty class with no fields or methods in this package.
 */
package com.velralio.shinobiaddon.jutsu.ketsuryugan;

public class BloodDragonAscension {
}
