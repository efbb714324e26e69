/*
 * Empty marker type passed to AdServiceConnection's constructor.
 */
package app.ads;

public class AdConnectionToken {

}
