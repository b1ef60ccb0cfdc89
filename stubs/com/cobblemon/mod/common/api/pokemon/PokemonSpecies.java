// Stand-in for Cobblemon's PokemonSpecies (the Pokémon mod, reached by reflection): a short list of species by name.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.pokemon.Species;
import java.util.List;

public final class PokemonSpecies {
    public static final PokemonSpecies INSTANCE = new PokemonSpecies();

    private final List<Species> species = List.of("bulbasaur", "charmander", "squirtle", "pikachu", "eevee", "mewtwo", "mew")
            .stream().map(Species::new).toList();

    private PokemonSpecies() {
    }

    public Species getByName(String name) {
        for (Species candidate : species) {
            if (candidate.getName().equalsIgnoreCase(name)) return candidate;
        }
        return null;
    }
}
