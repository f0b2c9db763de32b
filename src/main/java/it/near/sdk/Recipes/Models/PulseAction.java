/*
 * Resource model for a pulse action, with nothing beyond what Resource supplies.
 */
package it.near.sdk.Recipes.Models;

import it.near.sdk.MorpheusNear.Resource;

public class PulseAction extends Resource {
}
