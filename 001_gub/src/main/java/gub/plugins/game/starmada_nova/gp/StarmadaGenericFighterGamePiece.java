package gub.plugins.game.starmada_nova.gp;

public class StarmadaGenericFighterGamePiece
{
}
