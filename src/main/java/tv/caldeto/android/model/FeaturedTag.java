/*
 * Adds no members to Tag; only its runtime class differs.
 */
package tv.caldeto.android.model;

public class FeaturedTag extends Tag {

}
