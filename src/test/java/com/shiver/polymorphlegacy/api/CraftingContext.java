// Test stand-in for Polymorph's crafting context.
package com.shiver.polymorphlegacy.api;

public interface CraftingContext {
}
