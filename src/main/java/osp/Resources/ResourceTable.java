package osp.Resources;

import osp.IFLModules.IflResourceTable;

/**
 * ResourceTable extends IflResourceTable and adds nothing to it.
 */
public class ResourceTable extends IflResourceTable
{
}
