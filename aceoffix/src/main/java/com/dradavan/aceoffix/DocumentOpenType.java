/*
 * Three plain document-type constants; reordering them would change each constant's ordinal value.
 */
package com.dradavan.aceoffix;

public enum DocumentOpenType
{
    Word,
    Excel,
    PowerPoint
}
