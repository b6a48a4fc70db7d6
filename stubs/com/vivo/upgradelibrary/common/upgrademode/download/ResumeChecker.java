package com.vivo.upgradelibrary.common.upgrademode.download;

/**
 * Stand-in for the vendor upgrade SDK's resume check (not served): whether an interrupted download may go on
 * (0 resume, other codes why not) and whether one more resume is allowed after the given count.
 */
public interface ResumeChecker {
    int canResumeDownload(boolean userTriggered);

    boolean canResumeAgain(int resumeCount);
}
