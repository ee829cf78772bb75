/*
 * Gives a particle a random polar velocity and a matching rotation. The constructor raises
 * negative angles by 360 and swaps the bounds so angleMin ≤ angleMax. apply picks a radius in
 * [radiusMin, radiusMax) and a whole angle in [angleMin, angleMax), turns them into velocityX and
 * velocityY, and sets rotation to angle + 90. For example, bounds -90 and 0 become 270 and 0, then
 * swap to 0..270.
 */
package particle.initializers;

import graphics.emitter.particle.Particle;

import java.util.Random;

public class PolarInitializer implements Initializer{
    private float radiusMin,radiusMax;
    private int angleMin,angleMax;
    public PolarInitializer(float radiusMin,float radiusMax,int angleMin,int angleMax) {
        this.radiusMin=radiusMin;
        this.radiusMax=radiusMax;
        this.angleMin=angleMin;
        this.angleMax=angleMax;
        while(this.angleMin<0) {
            this.angleMin+=360;
        }
        while(this.angleMax<0) {
            this.angleMax+=360;
        }
        if(this.angleMin>this.angleMax) {
            int m=this.angleMin;
            this.angleMin=this.angleMax;
            this.angleMax=m;
        }
    }
    @Override
    public void apply(Particle particle, Random random) {
        float r=radiusMin+random.nextFloat()*(radiusMax-radiusMin);
        // Equal angles skip nextInt, which would throw on a zero bound.
        int angle=angleMin == angleMax?angleMin:random.nextInt(angleMax-angleMin)+angleMin;
        double theta=Math.toRadians(angle);
        particle.velocityX=((float)(r*Math.cos(theta)));
        particle.velocityY=((float)(r*Math.sin(theta)));

        particle.rotation=((float)(angle+90));
    }
}
