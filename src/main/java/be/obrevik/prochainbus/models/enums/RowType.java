package be.obrevik.prochainbus.models.enums;

/**
 * Type de ligne d'une liste : élément ou en-tête
 */

public enum RowType {
    /**
     * Lets a list mix plain element rows with section header rows.
     */
    LIST_ITEM,
    HEADER_ITEM;
}
