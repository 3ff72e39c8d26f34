/*
 * Represents one image tile of a page's tile set, holding its source, format, pixel size and
 * encrypted flag.
 */
package com.evdarix.lib.pdf.library.core.data.model.material;

public class Tile {
    private TileSet tileSet;
    private int column, row;
    private String format, src;
    private int width, height;
    private Boolean encrypted;

    public Tile(TileSet tileSet, String format, String src, int width, int height, Boolean encrypted) {
        this.tileSet = tileSet;
        this.format = format;
        this.src = src;
        this.width = width;
        this.height = height;
        // Column and row start at -1; the constructor does not place the tile in the grid.
        this.column = -1;
        this.row = -1;
        this.encrypted = encrypted;
    }

}
