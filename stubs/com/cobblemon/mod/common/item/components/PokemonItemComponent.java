// Stand-in for Cobblemon's PokemonItemComponent: the species and aspects a Pokémon model item shows.
package com.cobblemon.mod.common.item.components;

import java.util.Set;
import net.minecraft.class_2960;

public record PokemonItemComponent(class_2960 species, Set<String> aspects) {
}
