/*
 * Bounds an int to the range min to max: clamp(15, 0, 10) gives 10, and clamp(-3, 0, 10) gives 0.
 */
package com.veltevio.cloudmachine.util2;

/**
 * Arithmetic functions
 */
public class ClampUtils {

    public static int clamp(int value, int min, int max){
        if (value < min) {
            return min;
        }else if(value > max) {
            return max;
        }else{
            return value;
        }
    }
}
