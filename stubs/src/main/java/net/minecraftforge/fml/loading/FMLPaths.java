// Stand-in for Forge's FMLPaths: game and config folders under -Dstandin.gameDir (default "run").
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    /**
     * Unlike Forge, this rereads standin.gameDir and creates the folder on each call.
     */
    public Path get() {
        Path game = Paths.get(System.getProperty("standin.gameDir", "run")).toAbsolutePath().normalize();
        Path path = relative.isEmpty() ? game : game.resolve(relative);
        try {
            Files.createDirectories(path);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot create " + path, e);
        }
        return path;
    }
}
