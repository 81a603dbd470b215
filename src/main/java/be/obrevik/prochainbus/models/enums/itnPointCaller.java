package be.obrevik.prochainbus.models.enums;

/**
 * L'itineraire est basé sur un point de départ (Begin) et de fin (End).
 * On utilisera ceci pour spécifier de quel côté les éléments viennent.
 */
public enum itnPointCaller {
    /**
     * Tells which end of the itinerary an element belongs to.
     */
    Begin, End;
}
