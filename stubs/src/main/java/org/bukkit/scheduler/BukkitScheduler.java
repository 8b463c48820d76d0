// Stand-in del servidor de Minecraft: las tareas corren en el hilo principal, tick a tick
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    private static class Task {
        Runnable runnable;
        long nextTick;
        long period;
    }

    public void runTaskTimer(JavaPlugin plugin, Runnable runnable, long delay, long period) {
        Task task = new Task();
        task.runnable = runnable;
        task.nextTick = currentTick + delay;
        task.period = period;
        tasks.add(task);
    }

    public void runTaskAsynchronously(JavaPlugin plugin, Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        thread.start();
    }

    // Un tick del servidor: corre las tareas que tocan
    public void tick() {
        currentTick++;
        for (Task task : tasks) {
            if (currentTick >= task.nextTick) {
                task.runnable.run();
                task.nextTick = currentTick + task.period;
            }
        }
    }
}
