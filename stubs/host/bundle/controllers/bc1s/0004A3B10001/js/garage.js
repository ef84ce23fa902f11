var garage = 1;
