package standin;

import java.nio.file.Files;
import java.nio.file.Path;

/** Starts the launcher in this test JVM (one game per test class: Surefire forks each class). */
final class TestGame {
    private TestGame() { }

    /** A game in a fresh folder; {@code mods} lists the sister mods set as loaded ("" for none). */
    static Launcher start(String mods) throws Exception {
        return start(mods, Files.createTempDirectory("pets-game"));
    }

    static Launcher start(String mods, Path gameDir) throws Exception {
        System.setProperty("standin.gameDir", gameDir.toString());
        System.setProperty("standin.mods", mods);
        return Launcher.start();
    }
}
