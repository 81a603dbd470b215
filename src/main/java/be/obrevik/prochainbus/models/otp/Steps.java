/*
 * Serializable wrapper around a public list of WalkStep objects. The list is not initialized and
 * starts as null.
 */
package be.obrevik.prochainbus.models.otp;

import java.io.Serializable;
import java.util.List;

public class Steps implements Serializable{
    private static final long serialVersionUID = 1L;

    /**
     * walkSteps attribute
     */
    public List<WalkStep> walkSteps;

}
