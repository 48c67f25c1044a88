// Test stand-in for Polymorph's AE2 crafting context.
package com.shiver.polymorphlegacy.compat.ae2;

import com.shiver.polymorphlegacy.api.CraftingContext;

public class Ae2CraftingContext implements CraftingContext {
}
