/*
 * Reads per-thread CPU time from the /proc stat files of a process's tasks. Field positions are
 * found relative to the last ')' in each stat line, after the thread name. collectThreads and
 * loadCpuInfoMap snapshot every thread with a nonzero tid, a non-empty name and nonzero CPU time.
 * filterBusyThreads compares such snapshots with fresh readings and uses the collectTime that
 * collectThreads stamps, which loadCpuInfoMap does not set.
 */
package com.networkbench.agent.impl.performance.thread;

import com.networkbench.agent.impl.format.LogUtil;
import com.networkbench.agent.impl.performance.thread.model.ThreadExceptionItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ThreadCpuUtils {
    /**
     * Fills cpuInfoMap with tid, name and cpuTime per thread, and keeps existing entries for other
     * tids.
     */
    public static void loadCpuInfoMap(int pid, Map<Integer, ThreadExceptionItem> cpuInfoMap) {
        LogUtil.debug("ThreadCpuExceptionUtils setCpuInfoMap: " + pid);
        // A null listing means the task directory could not be read, for example because the
        // process is gone, and the map is then left unchanged.
        File[] threadFileList = new File("/proc/" + pid + "/task/").listFiles();
        if (threadFileList == null) {
            LogUtil.debug("ThreadCpuExceptionUtils setCpuInfoMap: No files in /proc/" + pid + "/task/");
            return;
        }
        int length = threadFileList.length;
        LogUtil.debug("ThreadCpuExceptionUtils setCpuInfoMap  length  : " + length);
        BufferedReader reader = null;

        for(int k = 0; k < length; ++k) {
            try {
                // 1000 is the reader's buffer size in characters, and only the first line of the
                // stat file is read.
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(threadFileList[k].getPath() + "/stat")), 1000);
                String line = reader.readLine();
                // The last ')' is taken because a thread name may itself contain ')'.
                int position = line.lastIndexOf(')');
                String tidAndName = line.substring(0, position);
                // Skipping ") S " (four characters: parenthesis, space, state, space) puts ppid at
                // index 0, so values[10] and values[11] are utime and stime in clock ticks.
                String fieldText = line.substring(position + 4);
                int openParen = tidAndName.indexOf('(');
                // The minus one drops the space before '('.
                String tidText = tidAndName.substring(0, openParen - 1);
                String name = tidAndName.substring(openParen + 1);
                int tid = Integer.valueOf(tidText);
                String[] values = fieldText.split(" ");
                long cpuTime = Long.parseLong(values[10]) + Long.parseLong(values[11]);
                // Threads with no recorded CPU time are skipped. Entries are keyed by tid, so a
                // tid seen twice keeps its last reading.
                if (tid != 0 && !name.isEmpty() && cpuTime != 0) {

                    ThreadExceptionItem item = new ThreadExceptionItem();
                    item.name = name;
                    item.tid = tid;
                    item.cpuTime = cpuTime;

                    cpuInfoMap.put(tid, item);

                    IoUtils.closeQuietly(reader);
                    continue;
                }
                IoUtils.closeQuietly(reader);
            } catch (FileNotFoundException e) {
                IoUtils.closeQuietly(reader);
                LogUtil.debug("ThreadCpuExceptionUtils setCpuInfoMap  FileNotFoundException");
            } catch (Throwable e) {
                LogUtil.error("ThreadCpuExceptionUtils setCpuInfoMap  Throwable",e);
            }finally {
                IoUtils.closeQuietly(reader);
            }
        }
    }

    /**
     * Returns the candidates whose CPU share since their collectTime is at least threshold.
     * cpuUsage and nice are set only on those. Null entries and threads whose stat can no longer
     * be read are dropped.
     */
    public static List filterBusyThreads(int pid, List<ThreadExceptionItem> cpuInfoList, double threshold) {
        LogUtil.debug("setCpuInfoMap  Process.myPid() : " + pid);
        List<ThreadExceptionItem> backThreadList = new ArrayList<>();
        String processStatePath = "/proc/" + pid + "/task/";
        BufferedReader reader = null;
        for (ThreadExceptionItem candidate : cpuInfoList) {
            if (candidate != null) {
                // The main thread's tid equals the pid, and it is renamed even if it is later
                // filtered out.
                if (candidate.tid == pid) {
                    candidate.name = "main";
                }

                try {
                    reader = new BufferedReader(new InputStreamReader(new FileInputStream(processStatePath + candidate.tid + "/stat")), 1000);
                    String threadStateInfo = reader.readLine();
                    int endIndex = threadStateInfo.lastIndexOf(')');
                    threadStateInfo = threadStateInfo.substring(endIndex + 4);
                    String[] threadStateInfoList = threadStateInfo.split(" ");
                    long cpuTime = Long.parseLong(threadStateInfoList[10]) + Long.parseLong(threadStateInfoList[11]);
                    // Ticks used divided by the ticks one CPU provides over the elapsed wall time,
                    // with getTicksPerSecond as the tick rate. For example, at 100 ticks per
                    // second, 2000 ms elapsed gives 200 ticks, so a 50-tick increase yields 0.25,
                    // a quarter of one core.
                    float threadUseRate = (float)(cpuTime - candidate.cpuTime) / ((System.currentTimeMillis() - candidate.collectTime) * CpuClock.getTicksPerSecond() / 1000L);
                    LogUtil.debug(candidate.name + " judge: " + cpuTime + " " + candidate.cpuTime + " " + threadUseRate + " " + threshold);
                    if (threadUseRate >= threshold) {

                        candidate.cpuUsage = threadUseRate;
                        // Index 15 of the split fields is the stat file's nice value.
                        candidate.nice = Integer.parseInt(threadStateInfoList[15]);

                        backThreadList.add(candidate);
                    }

                    LogUtil.debug("after item: " + candidate);
                } catch (Throwable e) {
                    LogUtil.debug("error: " + e.getLocalizedMessage());
                } finally {
                    IoUtils.closeQuietly(reader);
                }

            }
        }

        LogUtil.debug("after size: " + backThreadList.size());
        return backThreadList;
    }

    /**
     * Appends one baseline item per readable thread to backThreadList, each with its own read time
     * and nice value.
     */
    public static void collectThreads(List<ThreadExceptionItem> backThreadList) {
        String processStatePath = "/proc/" + android.os.Process.myPid() + "/task/";
        File[] threadFileList = (new File(processStatePath)).listFiles();
        int length = threadFileList.length;
        BufferedReader reader = null;

        for(int i = 0; i < length; ++i) {
            try {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(threadFileList[i].getPath() + "/stat")), 1000);
                String threadStateInfo = reader.readLine();
                int index = threadStateInfo.lastIndexOf(')');
                String tidAndName = threadStateInfo.substring(0, index);
                threadStateInfo = threadStateInfo.substring(index + 4);
                index = tidAndName.indexOf('(');
                String tidText = tidAndName.substring(0, index - 1);
                String name = tidAndName.substring(index + 1);
                int tid = Integer.valueOf(tidText);
                String[] threadStateInfoList = threadStateInfo.split(" ");
                long time = Long.parseLong(threadStateInfoList[10]) + Long.parseLong(threadStateInfoList[11]);

                if (tid != 0 && !name.isEmpty() && time != 0) {
                    Thread current = Thread.currentThread();
                    String currentName = current == null ? "" : current.getName();
                    // Skips any thread whose stat name is a substring of the calling thread's
                    // name. This covers the calling thread itself, because the kernel may shorten
                    // thread names to 15 characters.
                    if (!currentName.contains(name)) {
                        ThreadExceptionItem item = new ThreadExceptionItem();
                        item.name = name;
                        item.tid = tid;
                        item.cpuTime = time;
                        // Stamped per thread right after its own stat read, so each item's
                        // baseline time matches its cpuTime.
                        item.collectTime = System.currentTimeMillis();
                        item.nice = Integer.parseInt(threadStateInfoList[15]);
                        LogUtil.debug("collectThreadExceptionData  add ThreadExceptionItem  " + "15 nice : " + threadStateInfoList[15]);
                        backThreadList.add(item);
                        IoUtils.closeQuietly(reader);
                    } else {
                        IoUtils.closeQuietly(reader);
                    }
                } else {
                    IoUtils.closeQuietly(reader);
                }
            } catch (Throwable e) {
                // threads whose stat cannot be read are skipped
            } finally {
                IoUtils.closeQuietly(reader);
            }
        }

    }
}
