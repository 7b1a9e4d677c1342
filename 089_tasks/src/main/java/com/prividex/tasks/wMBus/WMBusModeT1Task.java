/*
 * Mode T1 executable built by the resolver, with all behavior inherited.
 */
package com.prividex.tasks.wMBus;

public class WMBusModeT1Task extends WMBusTask
{

}
