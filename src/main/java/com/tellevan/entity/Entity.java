package com.tellevan.entity;

/**
 * Base of the rows DBHelper stores by reflection: each public field is a column.
 */
public class Entity {
}
