/*
 * Animates a field of particles with scene2d actions and draws them through its own SpriteBatch in
 * screen pixels. The effect type string chooses both how ParticleSystem sets each Image's scale,
 * tint and looping actions and how updateParticles recycles sprites that leave the area: with
 * positive speeds snow, flower, rain and star move down and are respawned above or to the left,
 * and any other type rises and is respawned below or to the left. setParams and setTexture or
 * setRegions must run before resize, which builds a fresh Group and particle set on each call.
 * render then offsets the group, runs the actions, recycles and draws.
 */
package com.ixvaro.effect;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Disposable;

public class WeatherEffect implements Disposable, Effect {
    // texture
    Texture texture = null;
    TextureRegion[] regions = null;
    float width;
    float height;
    /**
     * Counts render calls between recycling passes, running 0 to 5.
     */
    int counter;

    int count;
    float horizontalSpeed;
    float verticalSpeed;
    /**
     * Stretches the respawn bands by multiples of the long screen side; 1 keeps them right next to
     * the area.
     */
    float spread = 1f;

    Group group;
    SpriteBatch batch;
    String effectType;
    float delta;
    /**
     * Centres the width×height particle area on the screen.
     */
    float offsetX = 0f;
    float offsetY = 0f;

    public WeatherEffect(String type, float spread) {
        batch = new SpriteBatch();
        effectType = type;
        this.spread = spread;
    }

    public void setTexture(Texture texture) {
        this.texture = texture;
    }

    /**
     * 设置文理区域，以达到一张图片显示多个粒子的效果
     */
    public void setRegions(TextureRegion[] regions) {
        this.regions = regions;
    }

    /**
     * Expects at least three values: count, horizontal speed and vertical speed; the count is
     * truncated to an int.
     */
    public void setParams(float[] params) {
        count = (int) params[0];
        horizontalSpeed = params[1];
        verticalSpeed = params[2];
    }

    @Override
    public void resize(int width, int height, Matrix4 transform) {
        this.width = width;
        this.height = height;

        // A new group and particle system on each call, so particles restart at random positions
        // after every resize.
        group = new Group();
        if (regions != null) {
            particles = new ParticleSystem(regions);
        } else {
            particles = new ParticleSystem(texture);
        }
        particles.initParticles(group, count, horizontalSpeed, verticalSpeed);
        // E.g. a 1080×1920 screen with a 1000×1800 area gives offsets 40 and 60.
        offsetX = (Gdx.graphics.getWidth() - width) / 2f;
        offsetY = (Gdx.graphics.getHeight() - height) / 2f;
        Matrix4 projection = batch.getProjectionMatrix();
        projection.setToOrtho2D(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    @Override
    public void render(float centerX, float centerY, float delta) {
        this.delta = delta;
        // Subtracting centerX and centerY shifts the whole field against that point, while sprite
        // coordinates stay local to the group, which is what the recycling bounds test.
        group.setPosition(offsetX - centerX, offsetY - centerY);
        group.act(delta);
        updateParticles();
        batch.begin();
        group.draw(batch, 1.0f);
        batch.end();
    }

    private void updateParticles() {
        // particles that left the screen are only recycled every sixth call
        if (counter >= 5) {
            counter = 0;
        } else {
            counter++;
            return;
        }

        switch (effectType) {
            case "snow":
            case "flower":
                for (Image sprite : particles.sprites) {
                    // A sprite counts as gone once its group-local y is below -30; half of them
                    // restart above, half to the left.
                    if (sprite.getY() < -30) {
                        if (MathUtils.random() < 0.5f) {
                            respawnTop(sprite);
                        } else {
                            respawnLeft(sprite);
                        }
                    }
                }
                break;
            case "rain":
            case "star":
                for (Image sprite : particles.sprites) {
                    if (sprite.getY() < -30) {
                        respawnTop(sprite);
                    }
                }
                break;
            default:
                for (Image sprite : particles.sprites) {
                    // Rising types are recycled once above the area's height instead.
                    if (sprite.getY() > height) {
                        if (MathUtils.random() < 0.5f) {
                            respawnBottom(sprite);
                        } else {
                            respawnLeft(sprite);
                        }
                    }
                }
        }
    }

    public void respawnTop(Image sprite) {
        // seed is the long screen side; on a 1080×1920 screen with width 1080 and spread 1, x
        // falls in -108..972 and y in 1920..2112, just above the area.
        float seed = Math.max(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        sprite.setPosition(MathUtils.random(-width * 0.1f, width * 0.9f),
                MathUtils.random(seed * spread, seed * 1.1f * spread));
    }

    public void respawnLeft(Image sprite) {
        float seed = Math.max(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // x is up to a tenth of seed left of 0; y is 0..1920 for spread 1 on a 1920 long side, and
        // spread 2 widens it to -1920..3840.
        sprite.setPosition(MathUtils.random(-seed * 0.1f, 0f),
                MathUtils.random(0f - (spread - 1f) * seed, seed * spread));
    }

    public void respawnBottom(Image sprite) {
        float seed = Math.max(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // For spread 1 on a 1920 long side y is -192..0; for spread 2 the bounds are -384 and
        // -1920, and MathUtils.random(start, end) adds a fraction of end - start to start, so
        // reversed bounds still give a value between them.
        sprite.setPosition(MathUtils.random(-width * 0.1f, width * 0.9f),
                MathUtils.random(-seed * 0.1f * spread, 0f - (spread - 1f) * seed));
    }

    ParticleSystem particles;

    /**
     * Inner class reading the outer effectType; its sprites array is the list updateParticles
     * scans.
     */
    class ParticleSystem implements Disposable {
        public Image[] sprites;
        private Texture texture = null;
        private TextureRegion[] regions = null;

        public ParticleSystem(Texture texture) {
            this.texture = texture;
        }

        public ParticleSystem(TextureRegion[] regions) {
            this.regions = regions;
        }

        public void initParticles(Group group, int count, float horizontalSpeed, float verticalSpeed) {
            // Raises horizontal speed, which also sets particle scale, by 20% for flower and snow.
            float compensation = 1f;
            switch (effectType) {
                case "flower":
                    compensation = 1.2f;
                    break;
                case "snow":
                    // The compound assignment casts back to int, so a count of 10 becomes 12 (12.5
                    // truncated); rain multiplies it by 10.
                    count *= 1.25f;
                    compensation = 1.2f;
                    break;
                case "rain":
                    count *= 10;
                    break;
                default:
            }
            sprites = new Image[count];
            // A single texture wins over regions; with regions each sprite gets a random one,
            // MathUtils.random(int) including regions.length - 1.
            if (texture != null) {
                for (int i = 0; i < count; i++) {
                    sprites[i] = new Image(texture);
                }
            } else if (regions != null) {
                for (int i = 0; i < count; i++) {
                    sprites[i] = new Image(regions[MathUtils.random(regions.length - 1)]);
                }
            }
            // Speeds are multiplied by screen density so motion scales with pixel density.
            float baseHorizontalSpeed = horizontalSpeed * Gdx.graphics.getDensity();
            float baseVerticalSpeed = verticalSpeed * Gdx.graphics.getDensity();
            for (int i = 0; i < sprites.length; i++) {
                float speedH;
                float drift;
                float speedV;
                // Index mod 8 splits sprites into bands: two of every eight at 0.2-0.3 of the
                // horizontal speed, two at 0.3-0.4, one at 0.4-0.5, two at 0.5-0.6 and the eighth
                // at full speed with the widest drift and fastest fall; speedV is negative in
                // every band.
                switch (i % 8) {
                    case 0:
                    case 1:
                        speedH = MathUtils.random(0.2f, 0.3f) * baseHorizontalSpeed * compensation;
                        drift = MathUtils.random(-0.2f, 0.5f);
                        speedV = MathUtils.random(-1f, -1.5f);
                        break;
                    case 2:
                    case 3:
                        speedH = MathUtils.random(0.3f, 0.4f) * baseHorizontalSpeed * compensation;
                        drift = MathUtils.random(-0.2f, 0.5f);
                        speedV = MathUtils.random(-1f, -1.5f);
                        break;
                    case 4:
                        speedH = MathUtils.random(0.4f, 0.5f) * baseHorizontalSpeed * compensation;
                        drift = MathUtils.random(-0.5f, 1f);
                        speedV = MathUtils.random(-1.5f, -2f);
                        break;
                    case 5:
                    case 6:
                        speedH = MathUtils.random(0.5f, 0.6f) * baseHorizontalSpeed * compensation;
                        drift = MathUtils.random(-0.5f, 1f);
                        speedV = MathUtils.random(-1.5f, -2f);
                        break;
                    default:
                        drift = MathUtils.random(-1f, 1.5f);
                        speedV = MathUtils.random(-3f, -3.5f);
                        speedH = baseHorizontalSpeed;
                }
                // Centre origin so later scaling and rotation happen around the middle of the
                // sprite.
                sprites[i]
                        .setOrigin(sprites[i].getWidth() / 2, sprites[i].getHeight() / 2);
                switch (effectType) {
                    case "snow": {
                        // speedH doubles as size, so faster flakes are drawn larger, stretched
                        // 1.3× in y.
                        float particleScale = speedH * 0.3f;
                        sprites[i]
                                .setScale(particleScale, 1.3f * particleScale);
                        // Tilts the flake by atan(|drift / speedV|) in degrees, signed like drift;
                        // e.g. drift 0.5 and speedV -1.25 give about 21.8°.
                        sprites[i].setRotation(
                                Math.abs(drift) / drift * (float) Math.atan(Math.abs(drift / speedV)) * MathUtils.radiansToDegrees);
                        // With a 0.01 s step, any frame at least that long finishes one whole step
                        // and the repeat restarts without carrying leftover time, so each act call
                        // moves a fixed distance.
                        sprites[i].addAction(forever(moveBy(drift * baseVerticalSpeed + 2f * verticalSpeed, speedV * baseVerticalSpeed, 0.01f)));
                        break;
                    }
                    case "flower": {
                        float particleScale = speedH * 0.6f;
                        sprites[i]
                                .setScale(particleScale);
                        // Squashes x to 0.2 and back, then y to 0.2 and back, each phase
                        // flipDuration long, so one cycle takes 8 to 16 seconds.
                        float flipDuration = MathUtils.random(2.0f, 4.0f);
                        sprites[i].addAction(forever(sequence(
                                scaleTo(0.2f, particleScale, flipDuration), scaleTo(particleScale, particleScale, flipDuration),
                                scaleTo(particleScale, 0.2f, flipDuration), scaleTo(particleScale, particleScale, flipDuration))));
                        sprites[i].addAction(forever(moveBy(drift * baseVerticalSpeed + verticalSpeed, speedV * baseVerticalSpeed * 0.5f, 0.01f)));
                        // rotateBy without a duration finishes at once, so forever applies it on
                        // every act call: a spin of -2 to 2 whole degrees per frame, none for some
                        // petals.
                        sprites[i].addAction(forever(rotateBy(MathUtils.random(-2, 2))));
                        break;
                    }
                    case "rain":
                        sprites[i]
                                .setColor(240 / 255f, 222 / 255f, 91 / 255f, 1f);
                        // Thin streaks: the x scale is half the y scale.
                        sprites[i]
                                .setScale(0.1f * speedH, speedH * 0.2f);
                        // Rain falls four times as fast as the base and moves sideways by twice
                        // verticalSpeed per step.
                        sprites[i].addAction(forever(moveBy(verticalSpeed * 2f, speedV * baseVerticalSpeed * 4f, 0.01f)));
                        break;
                    case "star":
                        sprites[i]
                                .setScale(speedH);
                        // Stars fade out and back in, each half lasting 0.5 to 1.5 seconds, and
                        // move only vertically.
                        sprites[i].addAction(forever(sequence(
                                fadeOut(MathUtils.random(0.5f, 1.5f)), fadeIn(MathUtils.random(0.5f, 1.5f)))));
                        sprites[i].addAction(forever(moveBy(0f, speedV * baseVerticalSpeed, 0.01f)));
                        break;
                    default:
                        sprites[i]
                                .setScale(speedH);
                        sprites[i].addAction(forever(sequence(
                                fadeOut(MathUtils.random(0.5f, 1.5f)), fadeIn(MathUtils.random(0.5f, 1.5f)))));
                        // speedV times -0.5 is positive, so with a positive vertical speed these
                        // particles rise, matching the y > height test in updateParticles.
                        sprites[i].addAction(forever(moveBy(drift * baseVerticalSpeed * 0.5f + 2f * verticalSpeed, speedV * baseVerticalSpeed * -0.5f, 0.01f)));
                }
                // Start anywhere inside the width×height area, not at a respawn band.
                sprites[i]
                        .setPosition(
                                MathUtils.random(0f, width),
                                MathUtils.random(0f, height));
                group.addActor(sprites[i]);
            }
        }

        @Override
        public void dispose() {
            if (texture != null) {
                texture.dispose();
            }
        }
    }

    @Override
    public void touchMoved(float x, float y) {
    }

    @Override
    public void dispose() {
        // Releases the texture given to setTexture and the batch; textures behind the regions are
        // not touched here.
        if (texture != null) {
            texture.dispose();
        }
        batch.dispose();
    }
}
