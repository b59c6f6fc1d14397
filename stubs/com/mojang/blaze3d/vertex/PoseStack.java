// Stand-in for Mojang's PoseStack: only what Grim Storage calls; nothing is drawn, so it only counts its depth.
package com.mojang.blaze3d.vertex;

public class PoseStack {
    private int depth;

    public void pushPose() {
        depth++;
    }

    public void popPose() {
        if (--depth < 0) throw new IllegalStateException("popPose without pushPose");
    }

    public void translate(float x, float y, float z) {
    }

    public void scale(float x, float y, float z) {
    }
}
