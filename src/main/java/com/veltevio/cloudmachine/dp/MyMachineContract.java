/*
 * Declares the my-machine view type, which has no methods.
 */
package com.veltevio.cloudmachine.dp;

public interface MyMachineContract {
    interface MyMachineView{
    }
}
