package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.Rectangle;

/**
 * The MIDlet booted in MicroEmulator's Headless with the project's 240x320 device, loaded the way
 * the emulator loads a MIDlet, and driven through its keys as the emulator delivers them. The
 * game's classes live in the emulator's MIDlet class loader, so they are reached by name.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    final MIDlet midlet;
    final Object canvas;

    private Phone(MIDlet midlet) {
        this.midlet = midlet;
        this.canvas = get("GameMIDlet", midlet, "canvas");
    }

    /** Boots the JAR or JAD at path and waits until the MIDlet shows its canvas. */
    static Phone boot(String path) throws Exception {
        Headless.main(new String[]{"--device", "device/device.xml", path});
        await("the MIDlet to start", () -> MIDletBridge.getCurrentMIDlet() != null
                && MIDletBridge.getCurrentMIDlet().getClass().getName().endsWith("GameMIDlet")
                && MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() != null);
        return new Phone(MIDletBridge.getCurrentMIDlet());
    }

    Class<?> type(String name) {
        try {
            String full = name.equals("GameMIDlet") ? "com.lemonquest.circulate.GameMIDlet" : "unnamed." + name;
            return Class.forName(full, true, midlet.getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** A static field of the game class, or a field of target when it is given. */
    Object get(String className, Object target, String name) {
        try {
            return field(type(className), name).get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    Object get(String className, String name) {
        return get(className, null, name);
    }

    int num(String className, String name) {
        return ((Number) get(className, name)).intValue();
    }

    boolean flag(String className, String name) {
        return (Boolean) get(className, name);
    }

    void set(String className, String name, Object value) {
        try {
            field(type(className), name).set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls a method of the game class, static unless target is given. */
    Object call(String className, Object target, String name, Object... args) {
        try {
            for (Method method : type(className).getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                    method.setAccessible(true);
                    return method.invoke(target, args);
                }
            }
            throw new NoSuchMethodException(name);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Resizes the screen as the emulator does when its window turns. */
    void turn(int width, int height) {
        DeviceDisplayImpl display = (DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay();
        display.setDisplayRectangle(new Rectangle(0, 0, width, height));
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().sizeChanged();
    }

    /** The level stopwatch's milliseconds. */
    long clock() {
        return (Long) call("Transition", get("GameCanvas", "transition"), "elapsed");
    }

    int state() {
        return num("GameCanvas", "state");
    }

    String text(int index) {
        return ((String[]) get("GameRenderer", "texts"))[index];
    }

    String selectedLabel() {
        return (String) call("ItemWheel", get("GameCanvas", "menu"), "getSelectedLabel");
    }

    /** Presses and releases one key, as the emulator passes them to the canvas, and waits for the game to show it. */
    void key(int keyCode) throws Exception {
        hold(keyCode, 40);
    }

    /** Holds a key down for the given time, as a player spins the world, and waits for the game to show it. */
    void hold(int keyCode, long millis) throws Exception {
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(keyCode);
        Thread.sleep(millis);
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(keyCode);
        Object keyInput = get("GameCanvas", "keyInput");
        await("the game to take the key", () -> !(Boolean) get("KeyInput", keyInput, "available"));
        int frame = num("GameCanvas", "frameCounter");
        await("the frames after the key, or the loop's end",
                () -> num("GameCanvas", "frameCounter") >= frame + 2 || !flag("GameCanvas", "running"));
    }

    /** Presses a key and waits for the state it leads to. */
    void press(int keyCode, int state) throws Exception {
        key(keyCode);
        awaitState(state);
    }

    void keys(int... keyCodes) throws Exception {
        for (int keyCode : keyCodes) {
            key(keyCode);
        }
    }

    void typeDigits(String digits) throws Exception {
        for (char digit : digits.toCharArray()) {
            key(digit);
        }
    }

    void awaitState(int state) throws Exception {
        await("state " + state, () -> state() == state);
    }

    /** Turns the main menu's ring until label is selected. */
    void select(String label) throws Exception {
        for (int i = 0; i < 8 && !label.equals(selectedLabel()); i++) {
            key(RIGHT);
        }
        if (!label.equals(selectedLabel())) {
            throw new AssertionError("no item " + label);
        }
    }

    /** From the board, starts the current level and waits until it is played. */
    void play() throws Exception {
        press(LEFT_SOFT, 15);
        long shown = (Long) get("GameCanvas", canvas, "levelStartTime");
        await("the intro's 3 s", () -> System.currentTimeMillis() - shown > 3000);
        press(LEFT_SOFT, 16);
    }

    static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }
}
