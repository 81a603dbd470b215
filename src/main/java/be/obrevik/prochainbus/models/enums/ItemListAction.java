package be.obrevik.prochainbus.models.enums;

/**
 * Action choisie par l'utilisateur sur un élément de liste (ajout ou retrait des favoris)
 */
public enum ItemListAction {
    /**
     * Starred adds the item to favorites; DelStarred removes it.
     */
    Starred,
    DelStarred;
}
