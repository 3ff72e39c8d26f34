/*
 * Represents the grid of tiles for one page, with declared column and row counts. Tiles are kept
 * in the order they are added.
 */
package com.evdarix.lib.pdf.library.core.data.model.material;

import java.util.ArrayList;

public class TileSet {
    private Page page;
    private ArrayList<Tile> tiles;
    private int columns, rows;

    public TileSet(Page page, int columns, int rows) {
        this.page = page;
        this.tiles = new ArrayList<Tile>();
        this.columns = columns;
        this.rows = rows;
    }

    public void addTile(Tile tile) {
        this.tiles.add(tile);
    }
}
