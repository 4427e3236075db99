/*
 * Thread, named by the caller, whose run hands control to the owning LicenseServer's heartbeat
 * loop.
 */
package com.a.a.license;

final class LicenseThread extends Thread
{
    private LicenseServer owner;

    LicenseThread(LicenseServer owner, String name) 
    {
        super(name);
        this.owner = owner;
    }

    @Override
    public final void run()
    { 
        owner.runHeartbeatLoop();
    }
}
