var hall = 1;
