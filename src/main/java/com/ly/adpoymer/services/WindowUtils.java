/*
 * Declares an empty class with no fields or methods.
 */
package com.ly.adpoymer.services;

public class WindowUtils {}
