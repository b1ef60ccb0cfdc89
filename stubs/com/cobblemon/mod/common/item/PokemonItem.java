// Stand-in for Cobblemon's PokemonItem: the "cobblemon:pokemon_model" item, whose stacks carry a Pokémon's species and
// aspects. Registers itself in the item registry when first loaded, as Cobblemon's item registration would.
package com.cobblemon.mod.common.item;

import com.cobblemon.mod.common.item.components.PokemonItemComponent;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.Set;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.class_9331;

public class PokemonItem extends class_1792 {
    public static final Companion Companion = new Companion();
    private static final class_9331<PokemonItemComponent> POKEMON_ITEM = new class_9331<>() {
    };
    private static final PokemonItem POKEMON_MODEL = class_2378.method_10230(class_7923.field_41178,
            class_2960.method_60655("cobblemon", "pokemon_model"), new PokemonItem());

    public static final class Companion {
        public class_1799 from(Pokemon pokemon, int count) {
            class_1799 stack = new class_1799(POKEMON_MODEL);
            stack.method_7939(count);
            class_2960 species = class_2960.method_60655("cobblemon", pokemon.getSpecies().getName());
            stack.method_57379(POKEMON_ITEM, new PokemonItemComponent(species, pokemon.getShiny() ? Set.of("shiny") : Set.of()));
            return stack;
        }
    }
}
