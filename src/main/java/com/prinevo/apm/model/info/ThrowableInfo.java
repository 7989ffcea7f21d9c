/*
 * Captures a Throwable as serializable fields: its class name, its messages and its first 100
 * frames. It can also capture the cause chain as parallel lists of messages and trimmed frame
 * lists. load fills these fields from the given throwable, and loadCause2 may then overwrite the
 * single-throwable fields with a cause whose trace has a frame from the focus package. Exceptions
 * thrown while copying are swallowed, so fields assigned so far stay in place.
 */
package com.prinevo.apm.model.info;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.prinevo.infra.apm.APM;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Is in charge of : Throwable的备份
 * 功能: exception
 */
public class ThrowableInfo implements Serializable {

    public String throwableName;
    public String message;
    public String localizedMessage;
    public List<StackTraceElementInfo> stackTraceList;
    public int processId;
    public String processName;
    public long threadId;
    public String threadName;

    /**
     * Parallel lists set only by load with withFullInfo. Index 0 describes the throwable itself,
     * and each later index describes the next cause.
     */
    public List<String> fullMessages;
    public List<List<StackTraceElementInfo>> fullStackTraceLists;

    public void load(@Nullable Throwable throwable) {
        load(throwable, false);
    }

    public void load(@Nullable Throwable throwable, boolean withFullInfo) {
        if (throwable == null) {
            return;
        }
        // These are assigned before the try, so they survive a failure while frames are copied.
        this.message = throwable.getMessage();
        this.localizedMessage = throwable.getLocalizedMessage();
        this.throwableName = throwable.getClass().getName();
        List<StackTraceElementInfo> stackTraceList;
        try {
            stackTraceList = getStackTraceListFromThrowable(throwable);
            this.stackTraceList = stackTraceList;
            if (withFullInfo) {
                Pair<List<String>, List<List<StackTraceElementInfo>>> fullInfo = getFullInfo(throwable);
                if (fullInfo != null) {
                    this.fullMessages = fullInfo.first;
                    this.fullStackTraceLists = fullInfo.second;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Changes nothing when topThrowable is null or its own trace matches. Otherwise it copies the
     * first matching cause within 5 levels, or the immediate cause if none matches. Example: for A
     * caused by B caused by C, with only C matching, C is found at depth 2 and its name, messages
     * and frames replace the current ones.
     */
    public void loadCause2(@Nullable Throwable topThrowable) {
        if (topThrowable == null) {
            return;
        }
        if (checkStackTrace(topThrowable)) {
            return;
        }
        Throwable cause = topThrowable;
        Throwable firstCause = null;
        boolean isFound = false;
        int depth = 0;
        try {
            // Stops at a missing cause or a throwable that is its own cause; longer cycles are cut
            // only by the depth cap.
            while ((cause.getCause() != null) && (cause != cause.getCause())) {
                depth++;
                cause = cause.getCause();
                if (firstCause == null) {
                    firstCause = cause;
                }
                if (checkStackTrace(cause)) {
                    isFound = true;
                    break;
                }
                if (depth >= 5) {
                    break;
                }
            }
            // If topThrowable had no cause, firstCause is still null and nothing is written.
            if (!isFound) {
                cause = firstCause;
            }
            if (cause != null) {
                this.message = cause.getMessage();
                this.localizedMessage = cause.getLocalizedMessage();
                this.throwableName = cause.getClass().getName();
                this.stackTraceList = getStackTraceListFromThrowable(cause);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns true when any of the first 100 frames has a class name starting with the prefix from
     * APM.mainConfig, or with "com.prinevo." when that prefix is null. An empty trace gives false.
     */
    private boolean checkStackTrace(@NonNull Throwable throwable) {
        StackTraceElement[] stackTraceElements = throwable.getStackTrace();
        for (int i = 0; i < stackTraceElements.length; i++) {
            if (i >= 100) {
                break;
            }
            StackTraceElement stackTraceElement = stackTraceElements[i];
            String className = stackTraceElement.getClassName();
            String packagePrefix = APM.mainConfig.getPrefixFocusTrace();
            if (packagePrefix != null) {
                if (className != null && className.startsWith(packagePrefix)) {
                    return true;
                }
            } else {
                if (className != null && className.startsWith("com.prinevo.")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取异常及其cause链的消息和堆栈
     *
     * @param throwable 可捕获异常
     * @return Pair<messages, stackTraceLists>
     */
    @Nullable
    public static Pair<List<String>, List<List<StackTraceElementInfo>>> getFullInfo(@Nullable Throwable throwable) {
        if (throwable == null) {
            return null;
        }

        ArrayList<String> messages = new ArrayList<>();
        ArrayList<List<StackTraceElementInfo>> stackTraceLists = new ArrayList<>();
        // Starts with no parent trace and an identity-based visited set, and keeps at most 128
        // frames per throwable and 10 throwables in the chain.
        getFullInfoRecursive(
                throwable,
                false,
                null,
                messages,
                stackTraceLists,
                Collections.newSetFromMap(new IdentityHashMap<>()),
                128,
                10
        );
        return new Pair<>(messages, stackTraceLists);
    }

    /**
     * Appends one message and one frame list for each visited throwable, then recurses into the
     * cause with this throwable's frames as the parent. This keeps both output lists equal in
     * length.
     */
    private static void getFullInfoRecursive(
            @NonNull Throwable throwable,
            boolean isCause,
            @Nullable StackTraceElement[] parentStackTraceElements,
            @NonNull List<String> messages,
            @NonNull List<List<StackTraceElementInfo>> stackTraceLists,
            @NonNull Set<Throwable> set,
            int maxStackTraceNum,
            int maxThrowableDepth
    ) {
        // The set both ends cycles, because a throwable seen again stops the walk, and caps the
        // recorded throwables at maxThrowableDepth.
        if (set.contains(throwable) || set.size() >= maxThrowableDepth) {
            return;
        }

        set.add(throwable);

        String message = throwable.getClass().getName();
        String localizedMessage = throwable.getLocalizedMessage();
        if (localizedMessage != null) {
            message += ": " + localizedMessage;
        }
        messages.add(isCause ? "Caused by: " + message : message);

        StackTraceElement[] stackTraceElements = throwable.getStackTrace();

        // 参考：`printStackTraceAsCause`
        int m = stackTraceElements.length - 1;
        // The top throwable gets n = -1 and keeps all its frames. For a cause, shared bottom
        // frames are dropped: a child of 5 frames and a parent of 8 whose last 3 match end at m =
        // 1, so 2 frames are kept.
        int n = parentStackTraceElements == null ? -1 : parentStackTraceElements.length - 1;
        // from bottom
        while (m >= 0 && n >= 0 && stackTraceElements[m].equals(parentStackTraceElements[n])) {
            m--;
            n--;
        }
        // frames not shared with the enclosing trace
        int framesNotInCommon = m + 1;
        // A negative limit clamps to 0, but an empty list is still added so indexes keep matching
        // messages.
        int count = Math.min(framesNotInCommon, Math.max(maxStackTraceNum, 0));
        List<StackTraceElementInfo> stackTraceList = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            stackTraceList.add(new StackTraceElementInfo(stackTraceElements[i]));
        }
        stackTraceLists.add(stackTraceList);

        Throwable cause = throwable.getCause();
        if (cause == null) {
            return;
        }
        getFullInfoRecursive(cause, true, stackTraceElements, messages, stackTraceLists, set, maxStackTraceNum, maxThrowableDepth);
    }

    /**
     * Copies at most the first 100 frames in order. A null throwable or null trace yields an empty
     * list, never null.
     */
    public static List<StackTraceElementInfo> getStackTraceListFromThrowable(@Nullable Throwable throwable) {
        List<StackTraceElementInfo> stackTraceList = new LinkedList<>();
        if (throwable != null) {
            StackTraceElement[] stackTraceElements = throwable.getStackTrace();
            for (int i = 0; stackTraceElements != null && i < stackTraceElements.length; i++) {
                if (i >= 100) {
                    break;
                }
                StackTraceElement stackTraceElement = stackTraceElements[i];
                stackTraceList.add(new StackTraceElementInfo(stackTraceElement));
            }
        }
        return stackTraceList;
    }
}
