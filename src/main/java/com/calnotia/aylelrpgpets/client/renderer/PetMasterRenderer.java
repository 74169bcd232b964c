/*
 * Draws the pet master entity with a player-shaped model built from a model layer taken from the
 * renderer context, and uses one fixed texture for every instance.
 */
package com.calnotia.aylelrpgpets.client.renderer;

import com.calnotia.aylelrpgpets.entity.PetMasterEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/**
 * Rendu du maitre des familiers avec le modele de joueur.
 */
public class PetMasterRenderer
        extends MobRenderer<PetMasterEntity, PlayerModel<PetMasterEntity>> {

    private static final ResourceLocation TEXTURE = new ResourceLocation(
            "aylelrpgpets", "textures/entity/pet_master.png");

    public PetMasterRenderer(EntityRendererProvider.Context ctx) {
        // The false argument picks the non-slim arm variant of PlayerModel, and 0.5f is the shadow
        // radius.
        super(ctx, new PlayerModel<>(ctx.m_174023_(ModelLayers.f_171162_), false), 0.5f);
    }

    @Override
    public ResourceLocation m_5478_(PetMasterEntity entity) {
        // The entity argument is ignored, so all pet masters share this texture.
        return TEXTURE;
    }
}
