/*
 * Declares an empty class with no fields or methods.
 */
package app.documents.storage;

public class Placeholder { }
