package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Material;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.World;

/**
 * Static holder for the M3G world from one file, with nodes looked up by user ID. init must run
 * before any other method.
 */
final class Scene3D {
    public static final String MODEL_PATH = "/game/3DRacing_zn(fixfpAni).m3g";
    static World world;
    static Graphics3D g3d;
    static Light light;
    static Node racerNodes[];
    static Node rootNodes[];
    static Group worldGroup;
    static Camera camera;
    static Camera camera2;
    static Camera camera3;
    static float carHeights[];
    static float tempVec2[];
    static Mesh carTemplate;
    static Mesh hiddenMesh;
    static Node meshNodesA[];
    static Node meshNodesB[];
    static Node meshNodesC[];
    static Node meshNodesD[];
    static Mesh markerMeshes[];
    static Node posNodes[];
    static Mesh speedMesh;

    /**
     * Flips all four clone arrays together, so the board, blue and car clones must all have been
     * created first.
     */
    private static void toggleVisibility() {
        visible = !visible;
        for (int j = 0; j < meshNodesA.length; j++)
            meshNodesA[j].setRenderingEnable(visible);

        for (int k = 0; k < meshNodesB.length; k++)
            meshNodesB[k].setRenderingEnable(visible);

        for (int l = 0; l < meshNodesC.length; l++)
            meshNodesC[l].setRenderingEnable(visible);

        for (int i = 0; i < meshNodesD.length; i++)
            meshNodesD[i].setRenderingEnable(visible);

    }

    static final int CAR_TEMPLATE_ID = 21;
    static final int HIDDEN_MESH_ID = 225;
    static final int PLAYER_NODE_ID = 215;
    static final int carNodeIds[] = {
        307, 376, 565, 353, 330, 605, 422, 462, 502, 542
    };
    static final int carRootIds[] = {
        306, 375, 564, 352, 329, 604, 421, 461, 501, 541
    };
    static final int meshIds[] = {
        142, 150, 158, 166, 174, 182, 190, 198, 206, 214, 240
    };
    static final int nodeIds[] = {
        42, 54, 66, 78, 90, 128, 116
    };
    static final int shadowId = 103;
    static final int roadMeshId = 13;
    static final int markerIds[] = {
        252, 258, 264
    };
    static final int posNodeIds[] = {
        295, 364, 553, 341, 318, 584, 401, 441, 481, 521
    };
    static final int SPEED_MESH_ID = 278;
    static final int CHASE_CAMERA_ID = 217;
    static final int FRONT_CAMERA_ID = 97;
    static final int OVERVIEW_CAMERA_ID = 241;
    /**
     * One entry per car, filled in init from each racer node's z translation.
     */
    static float trackYOffsets[] = new float[carNodeIds.length];
    static final int BACKGROUND_ID = 606;
    static Background background;
    /**
     * Builds two hidden clones per index, recoloured 0x00FF00 (C) and 0xFFFF00 (D). carTemplate is
     * set at the end of init, so this must run after init.
     */
    private static void createCarClones(int count) {
        Mesh template = carTemplate;
        meshNodesC = new Node[count];
        meshNodesD = new Node[count];
        for (int k = 0; k < count; k++) {
            meshNodesC[k] = (Mesh)template.duplicate();
            meshNodesC[k].setRenderingEnable(false);
            Appearance appearance = new Appearance();
            Material material = new Material();
            material.setColor(1024, 65280);
            appearance.setMaterial(material);
            ((Mesh)meshNodesC[k]).setAppearance(0, appearance);
            world.addChild(meshNodesC[k]);
            meshNodesD[k] = (Mesh)template.duplicate();
            meshNodesD[k].setRenderingEnable(false);
            Appearance appearance1 = new Appearance();
            Material material1 = new Material();
            material1.setColor(1024, 16776960);
            appearance1.setMaterial(material1);
            ((Mesh)meshNodesD[k]).setAppearance(0, appearance1);
            world.addChild(meshNodesD[k]);
        }

    }

    private static void createBoardClones(int count) {
        Mesh template = carTemplate;
        meshNodesA = new Node[count];
        for (int k = 0; k < count; k++) {
            meshNodesA[k] = (Mesh)template.duplicate();
            meshNodesA[k].setRenderingEnable(false);
            world.addChild(meshNodesA[k]);
        }

    }

    /**
     * 255 is 0x0000FF, so these clones are blue.
     */
    private static void createBlueClones(int count) {
        Mesh template = carTemplate;
        meshNodesB = new Node[count];
        for (int k = 0; k < count; k++) {
            meshNodesB[k] = (Mesh)template.duplicate();
            meshNodesB[k].setRenderingEnable(false);
            Appearance appearance = new Appearance();
            Material material = new Material();
            material.setColor(1024, 255);
            appearance.setMaterial(material);
            ((Mesh)meshNodesB[k]).setAppearance(0, appearance);
            world.addChild(meshNodesB[k]);
        }

    }

    /**
     * i indexes jumpTextures (0..2). An entry stays null if its load failed.
     */
    public static void setTexture2(int i) {
        markerMeshes[0].getAppearance(0).setTexture(0, jumpTextures[i]);
    }

    /**
     * Keeps fovy and near, sets aspect to (WIDTH + 20) / HEIGHT and far to 10000. For example,
     * 240x320 gives 260 / 320 = 0.8125.
     */
    private static void adjustProjection(Camera cam) {
        float params[] = new float[4];
        cam.getProjection(params);
        params[1] = (float)(MainCanvas.WIDTH + 20) / (float)MainCanvas.HEIGHT;
        cam.setPerspective(params[0], params[1], params[2], 10000F);
    }

    public static void setLightIntensity(float f) {
        // Takes 0.5 off, so passing 3 gives 2.5. init sets scaleFactor directly without this
        // offset.
        light.setIntensity(f - 0.5F);
    }

    /**
     * UiRenderer.loadImages must have run first, because imgBg backs both the background and the
     * road texture.
     */
    public static void init() throws Exception, Error {
        g3d = Graphics3D.getInstance();
        world = (World)Loader.load(MODEL_PATH)[0];
        background = (Background)world.find(BACKGROUND_ID);
        background = new Background();
        // 99 is Image2D.RGB, so any alpha in the image is dropped.
        Image2D image2d = new Image2D(99, UiRenderer.imgBg);
        // 33 is Background.REPEAT on both axes, so the image tiles.
        background.setImageMode(33, 33);
        background.setImage(image2d);
        world.setBackground(background);
        ScreenManager.loadProgress = 60;
        light = (Light)world.find(2);
        light.setIntensity(scaleFactor);
        light.setColor(0xffffff);
        racerNodes = new Node[carNodeIds.length];
        rootNodes = new Node[carNodeIds.length];
        posNodes = new Node[posNodeIds.length];
        float translation[] = new float[3];
        // carRootIds and posNodeIds are indexed with carNodeIds' bound, so all three must keep the
        // same length (10).
        for (int i = 0; i < carNodeIds.length; i++) {
            racerNodes[i] = (Node)world.find(carNodeIds[i]);
            rootNodes[i] = (Node)world.find(carRootIds[i]);
            posNodes[i] = (Node)world.find(posNodeIds[i]);
            posNodes[i].setRenderingEnable(false);
            racerNodes[i].getTranslation(translation);
            trackYOffsets[i] = translation[2];
            // A zero angle is the identity rotation, which clears each root's modelled
            // orientation.
            rootNodes[i].setOrientation(0.0F, 0.0F, 0.0F, 1.0F);
            // Progress runs from 70 to 88 across the ten cars.
            ScreenManager.loadProgress = 70 + 2 * i;
        }

        speedMesh = (Mesh)world.find(SPEED_MESH_ID);
        gaugeMeshes = new Mesh[meshIds.length];
        for (int k = 0; k < meshIds.length; k++) {
            gaugeMeshes[k] = (Mesh)world.find(meshIds[k]);
            gaugeMeshes[k].setRenderingEnable(false);
        }

        playerMesh = (Node)world.find(PLAYER_NODE_ID);
        // Both helpers need the loaded world. carTemplate is fetched last, so the clone builders
        // can only follow init.
        setupCameras();
        setupMeshes();
        carTemplate = (Mesh)world.find(CAR_TEMPLATE_ID);
        // The 0.1 scale and hidden flag are set on the template before any clone is made from it.
        carTemplate.setScale(0.1F, 0.1F, 0.1F);
        carTemplate.setRenderingEnable(false);
    }

    /**
     * An M3G node may have only one parent, so the chase camera is removed from its group before
     * being added to the world. It then no longer follows that group's transform.
     */
    private static void setupCameras() {
        hiddenMesh = (Mesh)world.find(HIDDEN_MESH_ID);
        hiddenMesh.setRenderingEnable(false);
        camera = (Camera)world.find(CHASE_CAMERA_ID);
        adjustProjection(camera);
        // move the chase camera from its model group to the world root
        Group group1;
        group1 = (Group)camera.getParent();
        group1.removeChild(camera);
        world.addChild(camera);
        camera2 = (Camera)world.find(FRONT_CAMERA_ID);
        camera3 = (Camera)world.find(OVERVIEW_CAMERA_ID);
        adjustProjection(camera3);
    }

    private static void resetScene() {
    }

    static Node roadNode;

    /**
     * If building the road texture fails, the road keeps its modelled appearance. Jump textures
     * stop at the first failure, leaving later entries null.
     */
    private static void setupMeshes() {
        roadNode = (Node)world.find(roadMeshId);
        try {
            Appearance appearance = new Appearance();
            Image2D image2d1 = new Image2D(99, UiRenderer.imgBg);
            Texture2D texture2d1 = new Texture2D(image2d1);
            appearance.setTexture(0, texture2d1);
            ((Mesh)roadNode).setAppearance(0, appearance);
        } catch (Exception exception) {
            System.out.println("setTexture failed: " + exception);
        }
        boardNodes = new Node[nodeIds.length];
        for (int i = 0; i < nodeIds.length; i++) {
            boardNodes[i] = (Node)world.find(nodeIds[i]);
            boardNodes[i].setRenderingEnable(false);
        }

        shadowNode = (Node)world.find(shadowId);
        shadowNode.setRenderingEnable(false);
        int k;
        k = 0;
        try {
            while (k < UiRenderer.imgJump.length) {
                Image2D image2d = new Image2D(99, UiRenderer.imgJump[k]);
                jumpTextures[k] = new Texture2D(image2d);
                k++;
            }
        } catch (Exception exception2) {
            System.out.println("jump setTexture failed: " + exception2);
        }
        markerMeshes = new Mesh[markerIds.length];
        for (int j = 0; j < markerIds.length; j++) {
            markerMeshes[j] = (Mesh)world.find(markerIds[j]);
            markerMeshes[j].setRenderingEnable(false);
        }

    }

    static Node boardNodes[];
    static Mesh gaugeMeshes[];
    static Node playerMesh;
    static Node shadowNode;
    /**
     * Sized from imgJump at class load, which is 3 entries.
     */
    static Texture2D jumpTextures[] = new Texture2D[UiRenderer.imgJump.length];
    /**
     * Same value as GameScreen.DEFAULT_SPEED. Mode 0 animates to 62 * 159 = 9858.
     */
    static int animSpeed = 159;
    static boolean visible = true;
    static boolean optionFlag;
    static float floats[];
    static float scaleFactor = 3F;

    // mode 0: overview camera with all cars, mode 2: chase camera for the race
    public static void setViewMode(int mode) {
        switch (mode) {
        case 0:
            world.setActiveCamera(camera3);
            // Mode 0 poses the animation at a fixed time, shows every car, board 6 and no marker,
            // and hides posNodes 5..9.
            world.animate(62 * animSpeed);
            showBoard(6);
            shadowNode.setRenderingEnable(false);
            showMarker(-1);
            for (int j = 0; j < racerNodes.length; j++)
                racerNodes[j].setRenderingEnable(true);

            for (int j = 0; j < meshIds.length; j++)
                gaugeMeshes[j].setRenderingEnable(false);

            for (int j = 5; j < posNodeIds.length; j++)
                posNodes[j].setRenderingEnable(false);

            return;

        case 2:
            world.setActiveCamera(camera);
            // Mode 2 resets the animation to time 0 and shows only the cars in play, plus the
            // board and marker for the track. Any other mode changes nothing.
            world.animate(0);
            showPlayerCar();
            showBoard(GameMenu.trackId);
            shadowNode.setRenderingEnable(false);
            showMarker(GameMenu.trackId);
            for (int j = 0; j < meshIds.length; j++)
                gaugeMeshes[j].setRenderingEnable(false);

            break;

        default:
            break;
        }
    }

    private static void showPlayerCar() {
        for (int j = 0; j < racerNodes.length; j++)
            racerNodes[j].setRenderingEnable(false);

        // Each ball id must be a valid racer index, 0..9.
        for (int k = 0; k < BallManager.balls.length; k++)
            racerNodes[BallManager.balls[k].id].setRenderingEnable(true);

    }

    /**
     * bindTarget stays outside the try, so releaseTarget runs only after a successful bind. Render
     * failures are logged and the frame is skipped.
     */
    public static void render(Graphics graphics) {
        g3d.bindTarget(graphics);
        try {
            g3d.render(world);
            return;
        } catch (Exception exception) {
            if (world.getActiveCamera() == null)
                System.out.println("no cam");
            System.out.println("render : " + exception);
            return;
        } finally {
            g3d.releaseTarget();
        }
    }

    /**
     * -1 hides every car. The bound comes from rootNodes, which matches racerNodes in length.
     */
    public static void showCar(int j) {
        for (int k = 0; k < rootNodes.length; k++)
            racerNodes[k].setRenderingEnable(false);

        if (j != -1)
            racerNodes[j].setRenderingEnable(true);
    }

    /**
     * j is 0..9. Gauge 10 is shown alongside any selection, and -1 hides all.
     */
    public static void showGauge(int j) {
        for (int k = 0; k < gaugeMeshes.length; k++)
            gaugeMeshes[k].setRenderingEnable(false);

        if (j != -1) {
            gaugeMeshes[j].setRenderingEnable(true);
            gaugeMeshes[10].setRenderingEnable(true);
        }
    }

    public static void showBoard(int j) {
        for (int k = 0; k < nodeIds.length; k++)
            boardNodes[k].setRenderingEnable(false);

        if (j != -1)
            boardNodes[j].setRenderingEnable(true);
    }

    /**
     * Only tracks 0, 4 and 5 have markers (meshes 0, 1 and 2). Any other value shows none.
     */
    public static void showMarker(int j) {
        for (int k = 0; k < markerIds.length; k++)
            markerMeshes[k].setRenderingEnable(false);

        if (j != -1)
            switch (j) {
            default:
                break;

            case 0:
                markerMeshes[0].setRenderingEnable(true);
                break;

            case 4:
                markerMeshes[1].setRenderingEnable(true);
                break;

            case 5:
                markerMeshes[2].setRenderingEnable(true);
                break;
            }
    }


}
