/*
 * Package-private listener that receives a rotation angle change and the pivot point it turns
 * around.
 */
package com.dorremex.easysourcesdk.view.photoview;

interface OnRotateListener {
    void onRotate(float deltaAngle,float pivotX,float pivotY);
}
