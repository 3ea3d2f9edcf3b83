/*
 * Value types a parameter can take: integers, booleans, arrays or hashes.
 */
package synthesis.core;

public enum TypeKind {
	INTEGER, BOOLEAN, ARRAY, HASH
}
