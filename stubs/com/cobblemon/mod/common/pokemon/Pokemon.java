// Stand-in for Cobblemon's Pokemon: a species at a level, shiny or not.
package com.cobblemon.mod.common.pokemon;

public class Pokemon {
    private final Species species;
    private boolean shiny;

    Pokemon(Species species, int level) {
        this.species = species;
    }

    public Species getSpecies() {
        return species;
    }

    public boolean getShiny() {
        return shiny;
    }

    public void setShiny(boolean shiny) {
        this.shiny = shiny;
    }
}
