/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.velralio.shinobiaddon.items.KGs;

public class ItemAshRelease {
}
